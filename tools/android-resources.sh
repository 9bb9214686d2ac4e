#!/usr/bin/env bash
# Build step (generate-sources), run by Maven: puts the classes of every AAR that Maven copied on
# the classpath, then has Debian's aapt make R.java and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-res $T/lstar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/aar-res $T/lstar/res/values $T/assets $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/tmp

# Each AAR in its own folder; its classes.jar (and libs/*.jar) into the classes folder of its scope.
res=() pkgs=()
for f in $T/aar-main/*.aar $T/aar-test/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$T/aar/$n" ] && continue
  unzip -qo "$f" -d "$T/aar/$n"
  dest=$T/classes; [[ $f == $T/aar-test/* ]] && dest=$T/test-classes
  for j in "$T/aar/$n/classes.jar" "$T/aar/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  # The main AARs' resources, for their R classes; this aapt wants <item type="id"> for <id>.
  if [[ $f == $T/aar-main/* && -d "$T/aar/$n/res" ]]; then
    cp -r "$T/aar/$n/res" "$T/aar-res/$n"
    find "$T/aar-res/$n" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$T/aar-res/$n")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$n/AndroidManifest.xml" | head -1)")
  fi
done

# framework-res.apk here is API 29; core uses android:lStar (API 31): a tiny package declares it.
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x0101063e"/></resources>' > $T/lstar/res/values/attrs.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I $FW -F $T/lstar/lstar.apk 2>&1 | { grep -v "ResourceType W" || true; }

# The app's assets and the tests' ones (Robolectric finds assets only inside the APK).
for a in src/main/assets src/test/assets; do [ -d $a ] && cp -r $a/. $T/assets/; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -I $T/lstar/lstar.apk --extra-packages "$extra" -A $T/assets \
  -J $T/generated-sources/r -F $T/resources.ap_ 2>&1 | { grep -v 'ResourceType W' || true; }

# Robolectric's test config: the raw manifest, the resource APK and the package.
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.utils
CFG
