#!/bin/sh
# Build step that pom.xml runs: unpacks the AARs Maven copied to target/aar, puts their classes
# on the class path (target/classes), then has aapt make R.java and the resource APK that
# Robolectric loads through com/android/tools/test_config.properties.
set -e
cd target
res="-S ../src/main/res"
pkgs=""
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_ \
  --extra-packages "${pkgs#:}"
here=$(pwd)
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$here/app.ap_
android_merged_manifest=$here/../src/main/AndroidManifest.xml
android_custom_package=bookingcar.myapplication
PROPS
