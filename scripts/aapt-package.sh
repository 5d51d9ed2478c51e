#!/usr/bin/env bash
# Compiles the app's resources together with the resources of every unpacked AAR
# (target/aar/*/res) in ONE aapt run:
#   - R.java for the app package and for each AAR's package (--extra-packages)
#     -> target/generated-sources/r
#   - a binary resource APK (resources.ap_) for Robolectric's binary resource mode
#     -> $RESOURCE_APK (default target/resources.ap_)
# Usage: aapt-package.sh <project basedir> <project build dir>
# Needs: apt-get install aapt android-framework-res
set -euo pipefail

base=${1:?project basedir}
target=${2:?project build directory}
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
out_apk=${RESOURCE_APK:-$target/resources.ap_}
manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/r

command -v "$aapt" >/dev/null 2>&1 || {
  echo "aapt-package.sh: '$aapt' not found; run: apt-get install -y aapt android-framework-res" >&2
  exit 1
}
[ -f "$framework" ] || {
  echo "aapt-package.sh: $framework missing; run: apt-get install -y android-framework-res" >&2
  exit 1
}

rm -rf "$gen"
mkdir -p "$gen" "$(dirname "$out_apk")"

# App resources first: with several -S the leftmost wins; the AAR resource
# directories are overlays that --auto-add-overlay lets add new resources.
args=(package -f -m --auto-add-overlay
      -M "$manifest"
      -I "$framework"
      -J "$gen"
      -F "$out_apk"
      -S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")

extra=()
shopt -s nullglob
for aar in "$target"/aar/*/; do
  aar=${aar%/}
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  # An AAR whose R.txt lists resources gets its own R class in its own package.
  if [ -s "$aar/R.txt" ] && [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(tr '\n' ' ' < "$aar/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
if [ ${#extra[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi

echo "aapt-package.sh: $aapt ${args[*]}"
"$aapt" "${args[@]}"
echo "aapt-package.sh: R.java for: $(cd "$gen" && find . -name R.java | sed 's|^\./||; s|/R.java$||; s|/|.|g' | sort | tr '\n' ' ')"
