package com.zenlavex.homemate;

import com.zenlavex.anxinzhineng.R;

/**
 * The attribute sets the custom views read from their layouts (see res/values/ui.xml).
 */
public final class AttrIds {

    public static final class CustomCurtainStyleable {
        public static final int[] CustomItemView = R.styleable.CustomItemView;
        public static final int[] CustomCurtainView = R.styleable.CustomCurtainView;
        public static final int[] RoundDanaleGLSurfaceView = R.styleable.RoundDanaleGLSurfaceView;
        public static final int[] RoundRectangleSurfaceView = R.styleable.RoundRectangleSurfaceView;
    }
}
