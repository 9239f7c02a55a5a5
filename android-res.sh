#!/usr/bin/env bash
# Called by Maven (maven-antrun-plugin, phase generate-sources).
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test} into
#   - their classes.jar (+ libs/*.jar) unpacked into target/classes (test-only AARs: target/test-classes)
#   - R.java for the app package, the extra packages given, and every AAR that has res/ (aapt v1)
#   - the resource apk target/resources.ap_ and Robolectric's com/android/tools/test_config.properties
# usage: android-res.sh <basedir> <build dir> <app package> [extra:packages:for:R]
set -euo pipefail
BASE=$1; T=$2; PKG=$3; EXTRA=${4:-}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  apt-get update -qq && apt-get install -y aapt android-framework-res unzip >/dev/null
fi

unpack() { # <aar> <classes dest> ; echoes the unpacked dir
  local d="$T/aars/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  echo "$d"
}

rm -rf "$T/aars" "$T/generated-sources/r"; mkdir -p "$T/aars" "$T/generated-sources/r"
RES=(-S "$BASE/src/main/res"); PKGS=(${EXTRA//:/ })
for aar in "$T"/aar/main/*.aar; do
  d=$(unpack "$aar" "$T/classes")
  [ -d "$d/res" ] || continue
  # aapt v1 does not know the short <id name=".."/> form used by newer AARs
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -f "$BASE/src/main/java/${p//.//}/R.java" ] || PKGS+=("$p")   # a hand-written R.java wins
done
for aar in "$T"/aar/test/*.aar; do   # AARs only on the test class path (androidx.test:monitor, ...)
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes" >/dev/null
done

ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$PKG
PROPS
