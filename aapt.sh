#!/usr/bin/env bash
# Packs the app's and the AARs' resources with aapt, writes R classes for the app and each AAR
# package, and the config that tells Robolectric where the packed resources are.
set -euo pipefail
t="$1"; cd "$(dirname "$0")"
mkdir -p "$t/aar"
for f in "$t"/aar-files/*.aar; do n=$(basename "$f" .aar); [ -d "$t/aar/$n" ] || unzip -q -o "$f" -d "$t/aar/$n"; unzip -q -o "$t/aar/$n/classes.jar" -d "$t/classes"; done
mkdir -p "$t/aar-test" "$t/test-classes"
for f in "$t"/aar-test-files/*.aar; do unzip -q -o -d "$t/aar-test" "$f" classes.jar; unzip -q -o "$t/aar-test/classes.jar" -d "$t/test-classes"; done
res=(-S src/main/res); pkgs=()
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenlalio.mrec
P
