#!/bin/bash
# Android steps of the Maven build (generate-sources): unpacks the AARs onto the class path, links the app's and
# the AARs' resources with Debian's aapt (R classes and target/resources.ap_), stages the sources that build
# (src/main/java less build/not-yet-building.txt) and points Robolectric at the manifest and resource APK.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r

unpack() { # aar dir -> class output
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar); d=$T/aar/$n
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -q -o "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$2"; done
      if [ -d "$d/res" ]; then  # aapt v1 rewrites
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
        find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
    fi
  done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

res_args=(); pkgs=()
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "app.talk:${pkgs[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

rm -rf $T/staged-src; cp -r src/main/java $T/staged-src
grep -v '^\s*#' build/not-yet-building.txt | sed '/^\s*$/d' | while read -r f; do rm -f "$T/staged-src/$f"; done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalvizo.talkdict
P
