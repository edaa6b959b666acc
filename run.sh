#!/usr/bin/env bash
# Starts the stand-in mail proxy from stubs/ on port 8080, then MicroEmulator's phone window with
# the MIDlet (mail.jad points the MIDlet at that port).
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/MailProxy.java 8080 &
proxy=$!
trap 'kill $proxy' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null; do sleep 0.2; done
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --rms memory --appclassloader system Mail.MailMIDlet --propertiesjad mail.jad
