/*
 * Maps each FilterType to a newly constructed filter and describes each type's adjustable
 * parameters as display text. The singleton factory holds no state, so every getFilter call
 * returns a separate instance. The shown filters render nothing until their own init creates their
 * shader programs, so callers must init each instance and later release it.
 */
package com.meizu.media.renderer.filter;

import android.content.res.Resources;

import com.meizu.media.renderer.filter.imageproc.DistortedFilter;
import com.meizu.media.renderer.filter.imageproc.ExtrusionFilter;
import com.meizu.media.renderer.filter.imageproc.MirrorFilter;
import com.meizu.media.renderer.filter.imageproc.NoneFilter;
import com.meizu.media.renderer.filter.imageproc.TemperatureFilter;
import com.meizu.media.renderer.filter.imageproc.TimetunnelFilter;
import com.meizu.media.renderer.filter.imageproc.XrayFilter;

final public class FilterFactory {

    private static FilterFactory sInstance;

    private FilterFactory() {
    }

    public static FilterFactory getInstance() {
        if (sInstance == null) {
            sInstance = new FilterFactory();
        }
        return sInstance;
    }

    /**
     * FILTER_COLORTABLE, like any unmatched type, yields null, so callers must check the result;
     * passing a null type throws NullPointerException at the switch.
     */
    public Filter getFilter(Resources res, FilterType type) {
        Filter filter;

        switch (type) {
            case FILTER_NONE:
                filter = new NoneFilter();
                break;

            case FILTER_DISTORTED:
                filter = new DistortedFilter();
                break;

            case FILTER_EXTRUSION:
                filter = new ExtrusionFilter();
                break;

            case FILTER_MIRROR:
                filter = new MirrorFilter();
                break;

            case FILTER_TEMPERATURE:
                filter = new TemperatureFilter();
                break;

            case FILTER_TIMETUNNEL:
                filter = new TimetunnelFilter();
                break;

            case FILTER_XRAY:
                filter = new XrayFilter();
                break;

            case FILTER_COLORTABLE:
            default:
                filter = null;
                break;
        }

        return filter;
    }

    /**
     * Each constant pairs a name string with a parameter description. Each description entry reads
     * as type, name, default value and an inclusive [min, max] range, and entries are separated by
     * semicolons. Types with nothing to adjust have an empty description.
     */
    public enum FilterType {
        FILTER_NONE ("ImageFilterNone", ""),
        FILTER_DISTORTED ("ImageFilterDistorted", "float mRadius = 0.45[0.0, 1.0]; " +
                "float mStrength = 4.0[0.0,10.0]; " +
                "float mCenterx = 0.5[0.0, 1.0]; " +
                " float mCentery = 0.5[0.0, 1.0];"),
        FILTER_EXTRUSION ("ImageFilterExtrusion", "float mStrength = 0.2[-1.0,1.0]; " +
                "float mCenterx = 0.5[0.0, 1.0];" +
                " float mCentery = 0.5[0.0, 1.0];"),
        FILTER_MIRROR ("ImageFilterMirror", "float mCenterx = 1.0[0.0, 1.0]; " +
                "float mCentery = 0.5[0.0, 1.0];"),
        FILTER_TEMPERATURE ("ImageFilterTemperature", ""),
        FILTER_TIMETUNNEL ("ImageFilterTimetunnel", "float mRadius = 0.45[0.0, 1.0]; "),
        FILTER_XRAY ("ImageFilterXray", ""),
        /**
         * The first entry has no default or range, because it names a bitmap rather than a number.
         */
        FILTER_COLORTABLE ("ImageFilterTable", "Bitmap mFilterBitmap; " +
                "float mStrength = 1.0[0.0,1.0];");

        private String mFilterType;
        private String mParamShow;

        FilterType(String filterType, String paramShow) {
            mFilterType = filterType;
            mParamShow = paramShow;
        }

        /**
         * Returns the description exactly as given to the constructor, for example "float mRadius
         * = 0.45[0.0, 1.0]; " for FILTER_TIMETUNNEL.
         */
        public String showParameter() {
            return mParamShow;
        }
    }
}
