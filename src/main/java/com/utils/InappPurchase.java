/*
 * Connects a native game layer to the Play Billing library and reports results back through the
 * native callback methods. Products are registered with addProduct, and init stores the activity
 * and the update listener. The billing connection starts once both init and setNativeInit have
 * run, in either order. Price and ownership requests made before the connection is ready set
 * pending flags, and onBillingSetupFinished replays them. Results from the purchase flow,
 * ownership queries and restores all pass through handlePurchase, which updates the shared
 * ProductInfo list (guarded by its own monitor), checks the RSA signature, filters repeats by
 * hashed token in activity preferences, and consumes or acknowledges the purchase.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by static helpers through getInstance; callbacks from billing and UI threads all touch
 * the same instance state.
 */
public class InappPurchase {
	/**
	 * The four parts are joined in order by init into BASE_64_ENCODED_PUBLIC_KEY, so they must be
	 * assigned before init is called.
	 */
	public static String CODE_1 = "";
	public static String CODE_2 = "";
	public static String CODE_3 = "";
	public static String CODE_4 = "";
	/**
	 * While this stays false, _log writes nothing.
	 */
	private final boolean mDebugMode = false;
	private String BASE_64_ENCODED_PUBLIC_KEY = "";

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	/**
	 * Passed as the first argument of purchaseFailedCallback; the second argument carries a detail
	 * code such as a response code or a 1000/2000/3000-range value.
	 */
	private static final int PURCHASE_CANCELLED_BY_USER = 1;
	private static final int PURCHASE_FAILED = 2;

	private static final String unique_preference_name = "DogbytePurchases";
	/**
	 * 4096 characters; the stored hash list is cut to its last 4096 characters before a new entry
	 * is appended.
	 */
	private static final int MAX_PREFERENCE_SIZE = 2048 * 2;

	private static InappPurchase _instance = null;

	/**
	 * Null means no client; startConnection sets it on the UI thread, and a disconnect or a failed
	 * setup clears it so the next request builds a fresh client.
	 */
	volatile BillingClient mBillingClient;

	PurchasesUpdatedListener mUpdatedListener;
	private ArrayList<ProductInfo> mProductInfos = new ArrayList<ProductInfo>();
	private Activity mActivity = null;
	/**
	 * Set true only by a successful onBillingSetupFinished; every request method checks it
	 * together with mBillingClient.
	 */
	private volatile boolean isIAPSupported = false;
	/**
	 * When true, repeat callbacks for non-consumables are not filtered through preferences and are
	 * always passed to native.
	 */
	boolean mUserHandledDuplicateNonConsumableCallbacks = false;
	/**
	 * Static, so it gates the native callbacks for every instance.
	 */
	private static volatile boolean sNativeInitialized = false;
	/**
	 * Last setup response code, or 100 after a disconnect; startPurchase adds it to 2000 or 3000
	 * to build its failure detail.
	 */
	private volatile int lastStartConnectionResult = 0;
	volatile boolean mPendingRequestProductPrices = false;
	/**
	 * Starts true, so the first successful connection always queries owned purchases, without a
	 * native callback unless one was requested.
	 */
	volatile boolean mPendingRequestProductPurchases = true;
	volatile boolean mNeedCallbackProductPurchases = false;

	/**
	 * Type codes for addProduct; requestProductPrices queries any value other than
	 * ProductType_Subscription as INAPP.
	 */
	public final int ProductType_NonConsumable = 0;
	public final int ProductType_Consumable = 1;
	public final int ProductType_Subscription = 2;

	private void _log(String msg) {
		if (mDebugMode) {
			Log.i("xgame", msg);
		}
	}

	public InappPurchase() {
	}

	/**
	 * Lazily creates the shared instance on first call, with no locking.
	 */
	public static InappPurchase getInstance() {
		if (_instance == null) {
			_instance = new InappPurchase();
		}
		return _instance;
	}

	/**
	 * Decodes a Base64 X.509 RSA key; any decoding or key error is logged and null is returned,
	 * which then makes verify return false.
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (Exception e) {
			Log.i("Game", "generatePublicKey - excep: " + e.toString());
		}
		return null;
	}

	/**
	 * Verifies that the data was signed with the given signature, and returns
	 * true if it was.
	 *
	 * @param signedData
	 *            the signed JSON string (signed, not encrypted)
	 * @param signature
	 *            the signature for the data, signed with the private key
	 */
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
		// Any exception, including a null key, lands in the catch and yields false. The data bytes
		// use the platform default charset.
		try {
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return false;
			}
			return true;
		} catch (Exception e) {
			getInstance()._log("verify - excep: " + e.toString());
		}
		return false;
	}

	/**
	 * Returns 32 lowercase hex characters. OR-ing 0x100 forces three hex digits so substring(1, 3)
	 * keeps a leading zero: byte 0x0a becomes "10a", then "0a". If MD5 is unavailable, the input
	 * is returned unchanged.
	 */
	public String MD5(String md5) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
		}
		return md5;
	}

	/**
	 * Duplicates are not checked; lookups return the first entry whose id matches.
	 */
	public void addProduct(String product, int type) {
		synchronized (mProductInfos) {
			mProductInfos.add(new ProductInfo(product, type));
		}
	}

	/**
	 * Zero means not owned; requestProductPurchases calls this before re-applying the owned list,
	 * so products missing from the query end with time 0.
	 */
	public void clearPurchaseTimes() {
		synchronized (mProductInfos) {
			for (int i = 0; i < mProductInfos.size(); i++) {
				ProductInfo info = mProductInfos.get(i);
				info.mPurchaseTime = 0;
			}
		}
	}

	public ProductInfo getProductInfo(String productID) {
		synchronized (mProductInfos) {
			for (int i = 0; i < mProductInfos.size(); i++) {
				ProductInfo info = mProductInfos.get(i);
				if (info.mID.equals(productID)) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Subscriptions report the first pricing phase of their first offer, and one-time products
	 * report their single offer. Details not yet loaded give "". Any exception, such as an empty
	 * offer list, stops the search and also gives "".
	 */
	public String getProductPrice(String productID) {
		synchronized (mProductInfos) {
			for (int i = 0; i < mProductInfos.size(); i++) {
				try {
					ProductInfo info = mProductInfos.get(i);
					if (info.mID.equals(productID)) {
						if (info.mProductDetails == null) {
							return "";
						}
						String productType = info.mProductDetails.getProductType();
						if (productType.equals(ProductType.SUBS)) {
							List<ProductDetails.SubscriptionOfferDetails> offerDetails =
									info.mProductDetails.getSubscriptionOfferDetails();
							List<ProductDetails.PricingPhase> pricingPhaseList = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
							ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
							return pricingPhase.getFormattedPrice();
						} else if (productType.equals(ProductType.INAPP)) {
							ProductDetails.OneTimePurchaseOfferDetails offerDetails =
									info.mProductDetails.getOneTimePurchaseOfferDetails();
							return offerDetails.getFormattedPrice();
						}

					}
				} catch (Exception e) {
					_log("getProductPrice - excp: " + e.toString());
					break;
				}
			}
		}
		// Also reached for a matching entry whose product type is neither SUBS nor INAPP.
		_log("getProductPrice: product not found" + productID);
		return "";
	}

	/**
	 * Seconds since the epoch, or 0 when the product is unknown or not owned.
	 */
	public long getProductPurchaseTime(String productID) {
		synchronized (mProductInfos) {
			for (int i = 0; i < mProductInfos.size(); i++) {
				ProductInfo info = mProductInfos.get(i);
				if (info.mID.equals(productID)) {
					return info.mPurchaseTime;
				}
			}
		}
		return 0;
	}

	/**
	 * Receives purchase-flow results through mUpdatedListener. Each purchase is handled as a
	 * non-restore, a user cancel maps to the cancelled error, and every other case, including OK
	 * with a null list, is reported as PURCHASE_FAILED with the response code as detail.
	 */
	public void handleOnPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases) {
		_log("handleOnPurchasesUpdated: " + billingResult.getDebugMessage());
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				handlePurchase(purchase, false);
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			// Handle an error caused by a user canceling the purchase flow.
			purchaseCanceledJavaCB();
		} else {
			// Handle any other error codes.
			_log("handleOnPurchasesUpdated billingResult.getResponseCode() = " + billingResult.getResponseCode());
			purchaseFailedJavaCB(billingResult.getResponseCode());
		}
	}

	/**
	 * The update listener must exist before startConnection builds the client, so it is created
	 * first. If native is not initialized yet, setNativeInit starts the connection later.
	 */
	public void init(Activity activity, boolean userHandledDuplicateNonConsumableCallbacks) {
		BASE_64_ENCODED_PUBLIC_KEY = CODE_1 + CODE_2 + CODE_3 + CODE_4;
		mActivity = activity;
		mUserHandledDuplicateNonConsumableCallbacks = userHandledDuplicateNonConsumableCallbacks;

		_log("init IAPBilling...");
		mUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated( BillingResult billingResult,  List<Purchase> purchases) {
				handleOnPurchasesUpdated(billingResult, purchases);
			}
		};

		if (sNativeInitialized) {
			// native side is already initialized, so connect now
			startConnection();
		}
	}

	public boolean isGoogleIAPEnabled() {
		return isIAPSupported;
	}

	/**
	 * Implemented in the loaded native library; the Java side calls these from billing and UI
	 * callbacks.
	 */
	public native void purchaseCompleteCallback(String product);

	public native void purchaseFailedCallback(int errorID, int errorDetail);

	public native void requestProductPricesCompleteCallback();

	public native void requestProductPurchasesCompleteCallback(boolean isSuccess);

	public native void restoreCompleteCallback();

	/**
	 * Chains the INAPP query and then the SUBS query, so allPurchases holds both types before the
	 * listener runs on the UI thread. The listener receives the SUBS query's BillingResult, so a
	 * failed INAPP query still leads to an OK result when SUBS succeeds.
	 */
	void queryPurchases(final PurchasesUpdatedListener listener) {
		new Thread() {
			public void run() {
				try {
					final List<Purchase> allPurchases = new ArrayList<>();

					mBillingClient.
							queryPurchasesAsync(
									QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(),
									new PurchasesResponseListener() {
										@Override
										public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
											// A non-OK INAPP result adds nothing, and the SUBS
											// query is still issued.
											if (billingResult.getResponseCode() == BillingResponseCode.OK) {
												if (purchaseList != null) {
													_log("queryPurchasesAsync INAPP purchaseList.size() = " + purchaseList.size());
													for (Purchase purchase: purchaseList) {
														allPurchases.add(purchase);
													}
												}
											}
											mBillingClient.
													queryPurchasesAsync(
															QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS).build(),
															new PurchasesResponseListener() {
																@Override
																public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
																	if (billingResult.getResponseCode() == BillingResponseCode.OK) {
																		if (purchaseList != null) {
																			_log("queryPurchasesAsync SUBS purchaseList.size() = " + purchaseList.size());
																			for (Purchase purchase: purchaseList) {
																				allPurchases.add(purchase);
																			}
																		}
																	}
																	// Hands over to the UI thread so listener code runs
																	// there, not on the billing callback thread.
																	mActivity.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			listener.onPurchasesUpdated(billingResult, allPurchases);
																		}
																	});
																}
															});
										}
									});

				} catch (Exception e) {
					_log("queryPurchases exception:" + e);
				}
			}
		}.start();
	}

	/**
	 * If not connected, the request is remembered and replayed by onBillingSetupFinished.
	 * Otherwise a snapshot of the registered products is split by type and sent as two detail
	 * queries on the UI thread. Each OK response stores details on the matching ProductInfo and
	 * fires requestProductPricesCompleteCallback, so native can receive it twice per request.
	 */
	public void requestProductPrices() {
		if (!isIAPSupported || mBillingClient == null) {
			_log("requestProductPrices. IAP is not initalized. Postponing to onConnected");
			mPendingRequestProductPrices = true;
			startConnection();
			return;
		}
		_log("requestProductPrices java for " + mProductInfos.size() + " products...");
		// Taken without the list lock; products added after this point are left out of this
		// request.
		final ProductInfo[] _products = mProductInfos.toArray(new ProductInfo[mProductInfos.size()]);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<QueryProductDetailsParams.Product> inappProducts = new ArrayList<>();
					ArrayList<QueryProductDetailsParams.Product> subsProducts = new ArrayList<>();
					for (int i = 0; i < _products.length; i++) {
						_log("product id:" + _products[i].mID + " type: " + _products[i].mType);
						QueryProductDetailsParams.Product product =
								QueryProductDetailsParams.Product.newBuilder()
										.setProductId(_products[i].mID)
										.setProductType(_products[i].mType == ProductType_Subscription ?
												ProductType.SUBS : ProductType.INAPP)
										.build();
						if (_products[i].mType == ProductType_Subscription) {
							subsProducts.add(product);
						} else {
							inappProducts.add(product);
						}
					}
					// Pass 0 queries INAPP products and pass 1 queries SUBS products.
					for (int x = 0; x < 2; x++) {
						ArrayList<QueryProductDetailsParams.Product> products = x == 0 ? inappProducts : subsProducts;
						_log("queryProductDetailsAsync " + products.size() + (x == 0 ? " INAPP" : " SUBS") + " items ");
						mBillingClient.queryProductDetailsAsync(
								QueryProductDetailsParams.newBuilder()
										.setProductList(products)
										.build(),
								new ProductDetailsResponseListener() {
									@Override
									public void onProductDetailsResponse(BillingResult billingResult,
																		 List<ProductDetails> productDetailsList) {
										if (billingResult.getResponseCode() == BillingResponseCode.OK) {
											_log("onProductDetailsResponse received info for " + productDetailsList.size() + " items");
											for (ProductDetails info : productDetailsList) {
												String productID = info.getProductId();
												// Details for ids not registered with addProduct are
												// logged but not stored.
												ProductInfo productInfo = getProductInfo(productID);
												if (productInfo != null) {
													productInfo.mProductDetails = info;
												}
												if (info.getProductType().equals(ProductType.SUBS)) {
													List<ProductDetails.SubscriptionOfferDetails> offerDetails =
															info.getSubscriptionOfferDetails();
													ProductDetails.SubscriptionOfferDetails subDetails =
															offerDetails.get(0);
													List<ProductDetails.PricingPhase> pricingPhaseList =
															subDetails.getPricingPhases().getPricingPhaseList();
													ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
													_log("sub: " + productID + " " +
															pricingPhase.getFormattedPrice() + " " + subDetails.getOfferToken());
												} else {
													ProductDetails.OneTimePurchaseOfferDetails offerDetails =
															info.getOneTimePurchaseOfferDetails();
													_log("inapp: " + productID + " " +
															offerDetails.getFormattedPrice());

												}
											}
											// Fires once per OK response, with no check on
											// sNativeInitialized.
											requestProductPricesCompleteCallback();
										} else {
											// A failed query fires no native callback.
											_log("onProductDetailsResponse failed:" + billingResult.getDebugMessage());
										}
									}
								});
					}

				} catch (Exception e) {
					InappPurchase.this._log("getProductDetails exception:" + e);
				}
			}
		});
	}

	/**
	 * If not ready, the request is remembered. The notify flag is OR-ed, so a later call with
	 * false cannot drop an earlier request for a callback.
	 */
	public void requestProductPurchases(final boolean notifyNativeCallback) {
		_log("requestProductPurchases java...");
		boolean isReady = isIAPSupported && mBillingClient != null;
		if (!isReady) {
			_log("requestProductPurchases: IAP is not yet initalized.");
			mPendingRequestProductPurchases = true;
			mNeedCallbackProductPurchases = mNeedCallbackProductPurchases || notifyNativeCallback;
			startConnection();
			return;
		}
		queryPurchases(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
				try {
					boolean requestSuccess = false;
					// The lock is held across handlePurchase; getProductInfo re-enters the same
					// monitor, which Java allows.
					synchronized (mProductInfos) {
						clearPurchaseTimes();
						_log("PurchasesUpdatedListener threadID:" + Thread.currentThread().getId());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							requestSuccess = true;
							if (purchaseList != null) {
								_log("requestProductPurchases purchaseList.size() = " + purchaseList.size());
								for (Purchase purchase : purchaseList) {
									handlePurchase(purchase, false);
								}
							}
						}
					}
					// Called outside the lock; reports whether the combined query returned OK,
					// which may be true even when no purchases came back.
					if (notifyNativeCallback) {
						requestProductPurchasesCompleteCallback(requestSuccess);
					}
				} catch (Exception e) {
					InappPurchase.this._log("requestProductPurchases exception:" + e);
				}
			}});
	}

	/**
	 * If not connected, completion is reported at once and a connection is started for later
	 * calls. Otherwise only subscriptions are queried, each handled with isRestore set, and
	 * completion is reported after the response or on an exception.
	 */
	public void restorePurchases() {
		boolean isReady = isIAPSupported && mBillingClient != null;
		if (!isReady) {
			_log("restorePurchases. IAP is not initalized.");
			restoreCompleteJavaCB();
			startConnection();
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mBillingClient.queryPurchasesAsync(
							QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS).build(),
							new PurchasesResponseListener() {
								@Override
								public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
									if (billingResult.getResponseCode() == BillingResponseCode.OK) {
										if (purchaseList != null) {
											for (Purchase purchase: purchaseList) {
												handlePurchase(purchase, true);
											}
										}
									}
									restoreCompleteJavaCB();
								}
							});
				} catch (Exception e) {
					InappPurchase.this._log("restore - excp: " + e.toString());
					restoreCompleteJavaCB();
				}
			}
		});
	}

	/**
	 * Pairs with init: whichever of the two runs second finds both the activity and the native
	 * flag set and starts the connection.
	 */
	public void setNativeInit() {
		sNativeInitialized = true;
		_log("setNativeInit");
		startConnection();
	}

	/**
	 * Per-product mutable state. mPurchaseTime is in seconds, with 0 meaning not owned.
	 * mPurchaseToken is the last token seen, and startPurchase uses it as the old subscription
	 * token. mProductDetails comes from requestProductPrices and is required before startPurchase.
	 */
	private class ProductInfo {
		public ProductInfo(String id, int type) {
			mID = id;
			mType = type;
		}

		public String mID;
		public int mType;
		public long mPurchaseTime;
		public String mPurchaseToken;
		public ProductDetails mProductDetails;
	}

	/**
	 * Reported as PURCHASE_CANCELLED_BY_USER with detail 0.
	 */
	private void purchaseCanceledJavaCB() {
		if (sNativeInitialized) { // don't call java side on native side
								  // until native is initialized
			purchaseFailedCallback(PURCHASE_CANCELLED_BY_USER, 0);
		}
	}

	private void purchaseFailedJavaCB(int errorDetail) {
		if (sNativeInitialized) { // don't call java side on native side
								  // until native is initialized
			purchaseFailedCallback(PURCHASE_FAILED, errorDetail);
		}
	}

	private void restoreCompleteJavaCB() {
		if (sNativeInitialized) { // don't call java side on native side
								  // until native is initialized
			restoreCompleteCallback();
		}
	}

	/**
	 * Uses the first sku; more than one sku is only logged. Purchases not in the PURCHASED state,
	 * such as pending ones, are only logged. For purchased items, recording, verification and
	 * notification come first, then a consume or acknowledge call is queued on the UI thread.
	 */
	private void handlePurchase(Purchase purchase, boolean isRestore) {
		if (purchase == null) {
			return;
		}

		String productID = (String)purchase.getSkus().get(0);
		if (purchase.getSkus().size() != 1) {
			Log.i("xgame", "purchase has more than one sku");
		}

		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			String purchaseToken = purchase.getPurchaseToken();
			handlePurchase(productID, purchaseToken, purchase.getPurchaseTime(),
					purchase.getOriginalJson(),
					purchase.getSignature(),
					isRestore);
			try {
				// Products not registered with addProduct are neither consumed nor acknowledged
				// here.
				ProductInfo productInfo = getProductInfo(productID);
				if (purchaseToken != null && productInfo != null) {
					// Consuming lets a consumable be bought again; other types are acknowledged
					// once, when not already acknowledged.
					if (productInfo.mType == ProductType_Consumable) {
						_log("Consume sku:" + productID);
						final ConsumeResponseListener listener = new ConsumeResponseListener() {
							@Override
							public void onConsumeResponse(BillingResult billingResult, String outToken) {
								_log("onConsumeResponse " + billingResult.getDebugMessage());
							}
						};
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mBillingClient != null) {
									ConsumeParams consumeParams =
											ConsumeParams.newBuilder()
													.setPurchaseToken(purchaseToken)
													.build();
									mBillingClient.consumeAsync(consumeParams, listener);
								}
							}
						});
					} else {
						if (!purchase.isAcknowledged()) {
							_log("Acknowledge sku:" + productID);
							final AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
								@Override
								public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
									_log("onAcknowledgePurchaseResponse " + billingResult.getDebugMessage());
								}
							};
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mBillingClient != null) {
										AcknowledgePurchaseParams acknowledgePurchaseParams =
												AcknowledgePurchaseParams.newBuilder()
														.setPurchaseToken(purchaseToken)
														.build();
										mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
									}
								}
							});
						}
					}
				}

			} catch (Exception e) {
				_log("handlePurchase exception:"+ e);
			}
		} else {
			_log("Purchase sku:" + productID + " state:" + purchase.getPurchaseState() + " (NOT PURCHASED)");
		}
	}

	/**
	 * Decides whether native hears of this purchase. A restore starts with the callback enabled,
	 * and subscriptions and consumables disable it unless their token hash is new. For example,
	 * restoring a non-consumable whose hash is already stored still calls
	 * purchaseCompleteCallback, while replaying a stored consumable calls nothing. A failed
	 * signature check reports detail 1005.
	 */
	private void handlePurchase(String product,
			String purchaseToken,
			long purchaseTimeMillis,
			String data,
			String signature,
			boolean isRestore) {

		boolean needNativeCB = isRestore;
		boolean validPurchase = false;
		ProductInfo productInfo = getProductInfo(product);
		if (productInfo != null) {
			// Converts milliseconds to seconds. Zero becomes 1 so an owned product never reads as
			// not owned; for example, 999 ms gives 0, which is stored as 1.
			productInfo.mPurchaseTime = purchaseTimeMillis / 1000;
			productInfo.mPurchaseTime =
					productInfo.mPurchaseTime == 0 ? 1: productInfo.mPurchaseTime;
			productInfo.mPurchaseToken = purchaseToken;
			if (productInfo.mType == ProductType_Subscription) {
				_log(product + " purchase time: " + productInfo.mPurchaseTime + " token: " + purchaseToken);
			}
		} else {
			_log("Invalid product sku"+ product);
			needNativeCB = false;
		}

		// Subscriptions and consumables notify only when their token hash is new, which is decided
		// below.
		if (productInfo != null && productInfo.mType != this.ProductType_NonConsumable) {
			// don't notify about duplicate purchases for subs and consums
			needNativeCB = false;
		}
		if (purchaseToken != null) {
			try {
				// verify signature
				PublicKey key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
				validPurchase = verify(key, data, signature);
				if (validPurchase) {
					// With user-handled duplicates, non-consumables skip the preference store and
					// always notify.
					if (!mUserHandledDuplicateNonConsumableCallbacks ||
							productInfo.mType != this.ProductType_NonConsumable) {
						SharedPreferences prefs =
								mActivity.getPreferences(Context.MODE_PRIVATE);
						String dataFromPreferences =
								prefs.getString(unique_preference_name, null);

						// Token hashes are stored, not raw tokens, as one "|"-separated string,
						// and membership is a substring search.
						String dataInMD5 = MD5(purchaseToken);
						boolean isNewPurchase = dataFromPreferences == null ||
								dataFromPreferences.indexOf(dataInMD5) < 0;
						_log(product + " verified  isNewPurchase: " + isNewPurchase);
						if (isNewPurchase) {
							_log("'DogbytePurchases' length: " + (dataFromPreferences != null?dataFromPreferences.length() : 0));
							needNativeCB = true;
							String updatedPurchases = dataFromPreferences != null ? dataFromPreferences : "";
							// A stored string longer than 4096 characters keeps only its last
							// 4096, then "|" plus 32 hex characters is appended, giving at most
							// 4129 characters.
							if (updatedPurchases.length() > MAX_PREFERENCE_SIZE) {
								// keep only the most recent tokens so the stored list stays bounded
								updatedPurchases = updatedPurchases.substring(updatedPurchases.length() - MAX_PREFERENCE_SIZE);
							}
							updatedPurchases += "|" + dataInMD5;
							_log("'DogbytePurchases' length after adding new token: " + updatedPurchases.length());
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(unique_preference_name, updatedPurchases);
							// commit writes synchronously, so the hash is saved before the native
							// callback fires.
							editor.commit();
						}
					} else {
						// duplicates of non-consumables are filtered by the caller
						needNativeCB = true;
					}
				} else {
					_log("handlePurchase " + product + " verification error.");
					// validPurchase stays false here, so the block below reports failure 1005.
					needNativeCB = true; // call with the error code
				}
			} catch (Exception e) {
				_log("handlePurchase: handle local purchase list exception:" + e);
			}
		}
		// A null token skips verification, so a restore carrying no token is reported as failure
		// 1005.
		if (needNativeCB) {
			if (validPurchase) {
				if (sNativeInitialized) {
					_log("purchaseCompleteCallback:" + product);
					purchaseCompleteCallback(product);
				}
			} else {
				purchaseFailedJavaCB(1005);
			}
		}
	}

	/**
	 * If the client is not ready on the main thread, the method cannot block, so it fails at once
	 * with 2000 plus the last setup result and starts a connection. Off the main thread, it starts
	 * a connection and polls once a second for up to 10 seconds, failing with 3000 plus the
	 * result; after a disconnect this gives 2100 or 3100.
	 */
	public void startPurchase(String product) {
		_log("startPurchase: " + product);

		if (!isIAPSupported || mBillingClient == null) {
			_log("startPurchase no active billingclient");
			Looper myLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (myLooper == mainLooper) {
				purchaseFailedJavaCB(lastStartConnectionResult + 2000);
				startConnection();
				return;
			}
			try {
				_log("startPurchase starting connection");
				startConnection();
				for (int i = 0; i < 10; i++) {
					Thread.sleep(1000); // wait for connection
					if (isIAPSupported && mBillingClient != null) {
						// connected!
						break;
					}
				}
			} catch (Exception e) {
				_log("startPurchase wait for connection - excp: " + e.toString());
			}
			_log("recheck after waiting");
			if (!isIAPSupported || mBillingClient == null) {
				purchaseFailedJavaCB(lastStartConnectionResult + 3000);
				return;
			}
			// continue with processing
		}
		final ProductInfo productInfo = getProductInfo(product);
		if (productInfo == null) {
			_log("Product not found sku:" + product);
			// 1002 means the product was never registered with addProduct.
			purchaseFailedJavaCB(1002);
			return;
		}
		final ProductDetails productDetails = productInfo.mProductDetails;
		if (productDetails == null) {
			_log("Product has no details, requesting now: " + product);
			// 1003 is reported right away; the caller must retry after the prices callback
			// arrives.
			requestProductPrices();
			purchaseFailedJavaCB(1003);
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder =
							BillingFlowParams.ProductDetailsParams.newBuilder()
									.setProductDetails(productDetails);

					if (productInfo.mType == ProductType_Subscription) {
						List<ProductDetails.SubscriptionOfferDetails> offerDetails =
								productDetails.getSubscriptionOfferDetails();
						// Subscriptions must carry an offer token; the first offer is used.
						productParamsBuilder.setOfferToken(offerDetails.get(0).getOfferToken());
					}

					ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
					productDetailsParamsList.add(productParamsBuilder.build());

					BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams
							.newBuilder()
							.setProductDetailsParamsList(productDetailsParamsList);

					// When another registered subscription has a stored token, the last such entry
					// in the list is used as the old purchase, and the new flow replaces it with
					// time proration.
					if (productInfo.mType == ProductType_Subscription) {
						// if there is a previous subscription active, we need to upgrade/downgrade
						String oldPurchaseToken = null;
						synchronized (mProductInfos) {
							for (int i = 0; i < mProductInfos.size(); i++) {
								ProductInfo info = mProductInfos.get(i);
								if (info != productInfo) {
									if (info.mType == ProductType_Subscription) {
										if (info.mPurchaseToken != null) {
											oldPurchaseToken = info.mPurchaseToken;
										}
									}
								}
							}
						}
						if (oldPurchaseToken != null) {
							_log("startPurchase adding oldPurchaseToken " + oldPurchaseToken);
							flowParamsBuilder.setSubscriptionUpdateParams(
									BillingFlowParams.SubscriptionUpdateParams.newBuilder()
											.setOldPurchaseToken(oldPurchaseToken)
											.setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
											.build());
						}
					}
					// The result is only logged; the outcome arrives later through
					// mUpdatedListener and handleOnPurchasesUpdated.
					BillingResult launchBillingFlowResult = mBillingClient.launchBillingFlow(mActivity, flowParamsBuilder.build());
					_log("launchBillingFlow response code:" + launchBillingFlowResult);
				} catch (Exception e) {
					_log("startPurchase - excep: " + e.toString());
					// 1004 covers any exception while building or launching the flow.
					purchaseFailedJavaCB(1004);
				}
			}
		});
	}

	/**
	 * Returns early while any client exists, connected or still connecting, or before init has
	 * supplied an activity. Rechecking for null on the UI thread keeps two quick calls from
	 * building two clients. Pending one-time purchases are enabled, so such purchases reach
	 * handlePurchase and are logged until they become PURCHASED.
	 */
	void startConnection() {
		if (mBillingClient != null || mActivity == null) {
			return;
		}
		_log("startConnection");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBillingClient == null) {
					mBillingClient = BillingClient.newBuilder(mActivity)
							.enablePendingPurchases(
								PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
							.setListener(mUpdatedListener)
							.build();

					mBillingClient.startConnection(new BillingClientStateListener() {
						@Override
						public void onBillingServiceDisconnected() {
							// Try to restart the connection on the next request to
							// Google Play by calling the startConnection() method.
							mBillingClient = null;
							isIAPSupported = false;
							lastStartConnectionResult = 100;
							_log("billing service disconnected");
						}

						@Override
						public void onBillingSetupFinished( BillingResult billingResult) {
							lastStartConnectionResult = billingResult.getResponseCode();
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								isIAPSupported = true;
								_log("IAPBilling is supported" + "  pendingPurchases:" + mPendingRequestProductPurchases + " pendingPrices: " + mPendingRequestProductPrices);

								// isIAPSupported is already true, so the replayed calls run their
								// queries directly; each flag is cleared after its call.
								if (mPendingRequestProductPurchases) {
									requestProductPurchases(mNeedCallbackProductPurchases);
									mNeedCallbackProductPurchases = false;
									mPendingRequestProductPurchases = false;
								}
								if (mPendingRequestProductPrices) {
									requestProductPrices();
									mPendingRequestProductPrices = false;
								}
							} else {
								// A failed setup clears the client so the next request tries
								// again; the response code stays in lastStartConnectionResult.
								mBillingClient = null;
								isIAPSupported = false;
							}
						}
					});
				}
			}
		});
	}
}
