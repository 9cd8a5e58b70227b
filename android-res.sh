#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied every AAR dependency to target/aar/<scope>/<artifactId>.aar.
#  1. unpacks each AAR; its classes.jar and libs/*.jar go into target/classes
#     (test-scope AARs, e.g. androidx.test:monitor, into target/test-classes)
#  2. aapt: R.java for the app and for every library package that has resources,
#     and the linked resource package target/resources.ap_
#  3. writes Robolectric's build-system config com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.dorrilin
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res=(-S src/main/res)   # the app's res first: it wins over library resources
extra=()
for aar in "$T"/aar/*/*.aar; do
  [ -e "$aar" ] || continue
  d="${aar%.aar}"
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  case "$aar" in "$T/aar/test/"*) dest="$T/test-classes" ;; *) dest="$T/classes" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$dest"; done
  if [ "$dest" = "$T/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}"
      -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_")
if [ ${#extra[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi
aapt "${args[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
