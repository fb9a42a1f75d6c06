package org.dortevel.viewdsl;

import java.util.ArrayList;
import java.util.List;

/**
 * The data rows of a segment set (Java field, so that callers may hand any list of items to it).
 */
public class SegmentData {
    public List<Object> data = new ArrayList<>();
}
