#!/bin/sh
# Android build step run by exec-maven-plugin in generate-sources (cwd = project basedir).
#  0. empty $COMPILED_SRC, which maven-resources-plugin then fills with the compile set, and
#     drop the app's and stubs' classes of the last build (a class left from an excluded file
#     would hide that it is missing)
#  1. explode every AAR that maven-dependency-plugin copied to $AAR_FILES into $AARS/<name>/
#  2. expand its classes.jar (+ libs/*.jar) into $CLASSES  (test-only AARs -> $TEST_CLASSES)
#  3. aapt (v1): R.java for the app package and every library package -> $GEN,
#     binary resources APK (resources.arsc + compiled XML + manifest) -> $APK for Robolectric
# All variables are set in pom.xml (<environmentVariables>).
set -eu
: "$JAR" "$AAR_FILES" "$TEST_AAR_FILES" "$AARS" "$CLASSES" "$TEST_CLASSES" "$GEN" "$APK" "$MANIFEST" "$RES" "$COMPILED_SRC"
rm -rf "$COMPILED_SRC" "$CLASSES/ixmetec" "$CLASSES/evlevex" "$CLASSES/main"
for f in $(find stubs/app -name '*.java' -o -name '*.kt' 2>/dev/null); do
  rel=${f#stubs/app/}; rm -f "$CLASSES/${rel%.*}".class "$CLASSES/${rel%.*}"\$*.class
done
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# explode <aar> <dir> <classes-dir>   (skipped when this exact AAR was already exploded)
explode() {
  aar=$1; dir=$2; classes=$3
  if [ -f "$classes/.aar-$(basename "$dir")" ] && cmp -s "$aar" "$dir/.source.aar"; then return; fi
  rm -rf "$dir"; mkdir -p "$dir" "$classes"
  (cd "$dir" && "$JAR" xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$classes" && "$JAR" xf "$j")
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
  cp "$aar" "$dir/.source.aar"
  touch "$classes/.aar-$(basename "$dir")"
}

mkdir -p "$AARS"
for a in "$AAR_FILES"/*.aar; do [ -f "$a" ] && explode "$a" "$AARS/$(basename "$a" .aar)" "$CLASSES"; done
# test-scope AARs that are not also main AARs (androidx.test:monitor, espresso-idling-resource)
for a in "$TEST_AAR_FILES"/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$AAR_FILES/$(basename "$a")" ] && continue
  explode "$a" "$AARS/test-$(basename "$a" .aar)" "$TEST_CLASSES"
done

# aapt: app res first (wins), then each library's res as an overlay
RES_ARGS="-S $RES"
PKGS=""
for d in "$AARS"/*/; do
  d=${d%/}
  case $(basename "$d") in test-*) continue;; esac
  [ -d "$d/res" ] && RES_ARGS="$RES_ARGS -S $d/res"
  # a library whose R.txt is non-empty has code that reads <its package>.R
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS="${PKGS:+$PKGS:}$p"
  fi
done

# up to date? (nothing in res/, the manifest, an exploded AAR or this script is newer than the .ap_)
if [ -f "$APK" ] && [ -d "$GEN" ] && \
   [ -z "$(find "$RES" "$MANIFEST" "$AARS" "$0" -newer "$APK" -print | head -1)" ]; then
  echo "aapt: resources up to date"; exit 0
fi
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  $RES_ARGS \
  -J "$GEN" \
  --extra-packages "$PKGS" \
  -F "$APK"
