/*
 * Static factory methods that each construct and return a new builder for an Android ad services
 * type: ad data, custom audiences and their join and leave requests, trusted bidding data,
 * measurement deletion, web source and trigger registration, and topics requests. The class holds
 * no state, so its methods can be called in any order. The four void methods have empty bodies and
 * do nothing.
 */
package androidx.profileinstaller;

import android.adservices.common.AdData;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.adservices.customaudience.LeaveCustomAudienceRequest;
import android.adservices.customaudience.TrustedBiddingData;
import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.net.Uri;

import java.util.List;

public final class BenchmarkOperation$Api24ContextHelper$$ExternalSyntheticApiModelOutline0 {
    /**
     * Every call allocates a fresh builder, so two callers never share one builder's settings.
     */
    public static AdData.Builder m() {
        return new AdData.Builder();
    }

    public static CustomAudience.Builder m_2() {
        return new CustomAudience.Builder();
    }

    public static JoinCustomAudienceRequest.Builder m_3() {
        return new JoinCustomAudienceRequest.Builder();
    }

    public static LeaveCustomAudienceRequest.Builder m_4() {
        return new LeaveCustomAudienceRequest.Builder();
    }

    public static TrustedBiddingData.Builder m_5() {
        return new TrustedBiddingData.Builder();
    }

    public static DeletionRequest.Builder m_6() {
        return new DeletionRequest.Builder();
    }

    /**
     * This overload of m is picked by its single Uri argument, which becomes the registration URI
     * of the new web source params builder.
     */
    public static WebSourceParams.Builder m(
            final Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }

    /**
     * The raw List goes straight to the builder constructor as the source params, paired with the
     * top-origin Uri.
     */
    public static WebSourceRegistrationRequest.Builder m(
            final List params, final Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(params, topOriginUri);
    }

    public static WebTriggerParams.Builder m_7(Uri registrationUri) {
        return new WebTriggerParams.Builder(registrationUri);
    }

    /**
     * The trigger params list and the destination Uri are passed to the builder unchanged.
     */
    public static WebTriggerRegistrationRequest.Builder m_8(
            final List triggerParams, final Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(triggerParams, destination);
    }

    public static GetTopicsRequest.Builder m_9() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * This method and m$1 through m$3 return at once, so calling them has no effect.
     */
    public static void m_10() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static void m$3() {
    }
}
