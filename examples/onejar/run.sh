#!/bin/sh
# Packs examples/onejar/Hello.java into a one-jar (OneJar launcher + main/main.jar) and starts it
# with "java -jar onejar.jar a b". Needs only a JDK; run from anywhere.
set -e
cd "$(dirname "$0")/../.."
T=$(mktemp -d)
trap 'rm -rf "$T"' EXIT
mkdir -p "$T/boot" "$T/hello" "$T/pack/main"
javac -d "$T/boot" src/main/java/OneJar.java src/main/java/com/fenlario/onejar/*.java
javac -d "$T/hello" examples/onejar/Hello.java
jar --create --file "$T/pack/main/main.jar" --main-class Hello -C "$T/hello" .
jar --create --file "$T/onejar.jar" --main-class OneJar -C "$T/boot" . -C "$T/pack" main
java -jar "$T/onejar.jar" a b
