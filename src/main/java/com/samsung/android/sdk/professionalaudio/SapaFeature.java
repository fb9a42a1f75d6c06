/*
 * Loads boolean feature flags from /etc/sapa_feature.xml and answers lookups by numeric slot.
 * initialize opens the file and hands it to parse, which sets up a pull parser without namespace
 * processing and calls readFeed. readFeed walks the children of the root feed element, turns each
 * feature element into a Feature through readFeature, and stores it at the slot getIndex assigns
 * to its name. A read or parse failure is printed and leaves mList as it was, so after the
 * constructor's call it stays null and isFeatureEnabled answers false for every index.
 */
package com.samsung.android.sdk.professionalaudio;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SapaFeature {
    /**
     * One parsed entry: the name attribute and whether the value attribute is exactly "true".
     */
    static class Feature {
        final String name;
        final boolean value;

        private Feature(String name, boolean value) {
            this.name = name;
            this.value = value;
        }
    }

    private static final String ns = null;
    private Vector<Feature> mList;

    SapaFeature() {
        initialize();
    }

    /**
     * Returns false when there is no table, when the slot is empty, or when the index is out of
     * range, e.g. slot 4 if the file had no support_capture_device entry.
     */
    boolean isFeatureEnabled(int index) {
        if (this.mList == null) {
            return false;
        }
        try {
            Feature f = this.mList.get(index);
            if (f != null) {
                return f.value;
            }
            return false;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    void initialize() {
        File file = new File("/etc/sapa_feature.xml");
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            this.mList = parse(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Vector<Feature> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, require matches plain element names against a null
            // ns.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(in, null);
            // Moves to the root start tag, passing any whitespace before it.
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }

    private Vector<Feature> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Starts with ten empty slots, so set at an index up to 9 is in range without growing the
        // vector.
        Vector<Feature> vf = new Vector<>(20);
        vf.setSize(10);
        // The root element must be feed.
        parser.require(XmlPullParser.START_TAG, ns, "feed");
        // readFeature and skip each consume a child through its end tag, so the first END_TAG seen
        // here is the closing feed tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Any child other than feature is skipped together with its whole subtree.
                if (name == null || !name.equals("feature")) {
                    skip(parser);
                } else {
                    Feature feature = readFeature(parser);
                    // Unknown names map to 0, so they all share slot 0 and the last one wins.
                    int idx = getIndex(feature.name);
                    try {
                        vf.set(idx, feature);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (idx >= vf.size()) {
                            vf.setSize(idx);
                            vf.add(idx, feature);
                        }
                    }
                }
            }
        }
        return vf;
    }

    /**
     * Fixed mapping of known names to slots 1 to 12; compareTo returns 0 only on an exact match.
     */
    private int getIndex(String name) {
        if (name.compareTo("support_low_latency") == 0) {
            return 1;
        }
        if (name.compareTo("support_mid_latency") == 0) {
            return 2;
        }
        if (name.compareTo("support_high_latency") == 0) {
            return 3;
        }
        if (name.compareTo("support_capture_device") == 0) {
            return 4;
        }
        if (name.compareTo("support_dummy_mode") == 0) {
            return 5;
        }
        if (name.compareTo("support_playback_device") == 0) {
            return 6;
        }
        if (name.compareTo("support_boost_mode") == 0) {
            return 7;
        }
        if (name.compareTo("support_samplerate_48000") == 0) {
            return 8;
        }
        if (name.compareTo("support_samplerate_44100") == 0) {
            return 9;
        }
        if (name.compareTo("support_in_out_ports") == 0) {
            return 10;
        }
        if (name.compareTo("support_idle_power_saving_mode") == 0) {
            return 11;
        }
        if (name.compareTo("support_internal_client") == 0) {
            return 12;
        }
        return 0;
    }

    /**
     * Expects the parser on an empty feature element, so nextTag must land on its end tag or
     * require throws. getAttributeValue returns null for an absent attribute. A missing value
     * attribute therefore makes contentEquals throw a NullPointerException, and a missing name
     * hands null to getIndex. Each feature element needs both attributes.
     */
    private Feature readFeature(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = "";
        String val = "";
        parser.require(XmlPullParser.START_TAG, ns, "feature");
        if (parser.getName().equals("feature")) {
            name = parser.getAttributeValue(null, "name");
            val = parser.getAttributeValue(null, "value");
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, "feature");
        return new Feature(name, val.contentEquals("true"));
    }

    /**
     * Consumes from the current start tag through its matching end tag by counting depth, e.g. for
     * <a><b/></a>: b's start gives 2, b's end gives 1, and </a> gives 0.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }
}
