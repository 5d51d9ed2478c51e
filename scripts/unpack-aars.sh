#!/usr/bin/env bash
# Unpacks every *.aar in <aar dir> into <unpack dir>/<aar file name without .aar>/
# (classes.jar, libs/*.jar, res/, R.txt, AndroidManifest.xml, ...).
# maven-dependency-plugin:unpack-dependencies cannot do this itself: plexus-archiver
# has no unarchiver for the type 'aar' ("Unknown archiver type: No such archiver: 'aar'").
# Usage: unpack-aars.sh <aar dir> <unpack dir>     (JAR=/path/to/jar to choose the tool)
set -euo pipefail
src=$(cd "${1:?aar dir}" && pwd)
dest=${2:?unpack dir}
jar=${JAR:-jar}

rm -rf "$dest"
mkdir -p "$dest"
dest=$(cd "$dest" && pwd)
shopt -s nullglob
n=0
for aar in "$src"/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$dest/$name"
  (cd "$dest/$name" && "$jar" xf "$aar")
  n=$((n + 1))
done
echo "unpack-aars.sh: $n AAR(s) from $src -> $dest"
