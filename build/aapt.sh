#!/usr/bin/env bash
# Wires the AARs that maven-dependency-plugin copied (phase initialize) into the build:
#  1. classes.jar (+ libs/*.jar) of each AAR -> target/classes (main) or target/test-classes (test-only)
#  2. aapt v1: app res + every AAR's res -> R.java for the app and all AAR packages, and a resource APK
#  3. com/android/tools/test_config.properties so Robolectric loads that APK (binary resources mode)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
T="$ROOT/target"
APP_PKG="com.xmovlot.studentcomputers1"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt or $FRAMEWORK missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

unz() { # $1 = zip file (absolute), $2 = destination dir; unzip if present, else the JDK's jar
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
extract() { # $1 = .aar file, $2 = destination class dir; leaves the AAR unpacked in ${1%.aar}/
  local d="${1%.aar}" j
  unz "$1" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" "$2"; fi
  done
}
# copy-dependencies (phase initialize) put this build's AARs in target/aars/{main,test}/*.aar;
# unpacked dirs are made again on each run (mvn clean drops AARs of an old version).
rm -rf "$T"/aars/main/*/ "$T"/aars/test/*/
mkdir -p "$T/classes" "$T/test-classes"
for a in "$T"/aars/main/*.aar; do extract "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do   # test-only AARs (androidx.test:monitor from Robolectric)
  [ -f "$T/aars/main/$(basename "$a")" ] || extract "$a" "$T/test-classes"
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# aapt v1 rejects a format on a framework attr inside declare-styleable (aapt2 ignores it),
# e.g. constraintlayout 2.x: <attr format="float" name="android:alpha"/>. Drop such formats.
for f in "$T"/aars/main/*/res/values*/*.xml; do
  [ -f "$f" ] && sed -E -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$f"
done

res_args=(-S "$ROOT/src/main/res")   # first -S wins: app resources override library ones
pkgs=()
for d in "$T"/aars/main/*/; do
  d="${d%/}"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
done
# assets: each AAR's (jlatexmath's fonts) and then the app's, which win, as the Android build merges them
rm -rf "$T/assets" && mkdir -p "$T/assets"
for d in "$T"/aars/main/*/assets "$ROOT/src/main/assets"; do
  if [ -d "$d" ]; then cp -r "$d"/. "$T/assets"/; fi
done
assets_args=(-A "$T/assets")

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/aapt/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/aapt/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
PROPS
