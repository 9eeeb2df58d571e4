#!/bin/bash
# Expands each copied AAR (or apklib) under target/aar: its classes go to target/classes, an apklib's sources
# to target/generated-sources/apklib. aapt-r.sh then reads their res/.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/generated-sources/apklib"
for f in "$T"/aar/*.aar "$T"/aar/*.apklib; do
  [ -e "$f" ] || continue
  n=$(basename "$f"); n=${n%.*}
  rm -rf "$T/aar/$n" && mkdir -p "$T/aar/$n"
  (cd "$T/aar/$n" && jar xf "$f")
  for j in "$T/aar/$n/classes.jar" "$T"/aar/"$n"/libs/*.jar; do
    [ -e "$j" ] || continue
    (cd "$T/classes" && jar xf "$j")
  done
  if [ -d "$T/aar/$n/src" ]; then cp -r "$T/aar/$n/src/." "$T/generated-sources/apklib/"; fi
done
rm -rf "$T/classes/META-INF"
