#!/bin/bash
# Called by exec-maven-plugin at generate-sources. $1 = target dir, $2 = app package.
# Expects maven-dependency-plugin to have copied the AARs into $1/aars/<scope>/*.aar (plexus has no 'aar' unarchiver).
set -euo pipefail
T=$1; PKG=$2; B=$(cd "$T/.." && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# a) unzip each AAR into $T/aars/<scope>/<name>/
for a in "$T"/aars/*/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
done

# b) classes.jar (+ libs/*.jar) of every AAR -> class output dirs (they are on javac/kotlinc/surefire class paths)
extract() { # $1 = aar root, $2 = dest
  local j
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done; return 0
}
for s in compile runtime provided; do [ -d "$T/aars/$s" ] && extract "$T/aars/$s" "$T/classes"; done
[ -d "$T/aars/test" ] && extract "$T/aars/test" "$T/test-classes"

# c) aapt: app res first (wins), then each AAR's res as overlay; R classes for app + every library package
RES=(-S "$B/src/main/res"); PKGS=()
for d in "$T"/aars/{compile,runtime}/*/; do
  [ -d "$d" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an AAR whose R.txt is non-empty has classes that use <its package>.R: generate that R class too
  [ -n "$p" ] && { [ -s "$d/R.txt" ] || [ -d "$d/res" ]; } && PKGS+=("$p")
done
PKGS+=(com.drabenia.auth)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/app-resources.apk" \
  --custom-package "$PKG" --extra-packages "$EXTRA"

# d) Robolectric "build system API" config (read by RobolectricTestRunner from the test class path)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app-resources.apk
android_custom_package=$PKG
PROPS
