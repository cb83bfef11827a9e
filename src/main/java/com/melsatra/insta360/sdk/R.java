package com.melsatra.insta360.sdk;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int antiAliasingType = 2130968622;
        public static final int bitsAlpha = 2130968666;
        public static final int bitsBlue = 2130968667;
        public static final int bitsDepth = 2130968668;
        public static final int bitsGreen = 2130968669;
        public static final int bitsRed = 2130968670;
        public static final int frameRate = 2130968852;
        public static final int isTransparent = 2130968895;
        public static final int multiSampleCount = 2130969015;
        public static final int renderMode = 2130969077;
        public static final int usedTextureView = 2130969291;
    }
    public static final class id {
        private id() {}

        public static final int RENDER_CONTINUOUS = 2131296272;
        public static final int RENDER_WHEN_DIRTY = 2131296273;
        public static final int coverage = 2131296784;
        public static final int multisample = 2131297325;
    }
    public static final class raw {
        private raw() {}

        public static final int _3d_image_fragment_shader = 2131689472;
        public static final int black = 2131689474;
        public static final int blend_add_fragment_shader = 2131689475;
        public static final int blend_screen_fragment_shader = 2131689476;
        public static final int blur_fragment_shader = 2131689477;
        public static final int color_threshold_shader = 2131689478;
        public static final int copy_fragment_shader = 2131689479;
        public static final int dual_uv_alpha_blend_fragment_shader = 2131689481;
        public static final int grey_scale_fragment_shader = 2131689510;
        public static final int logo2 = 2131689515;
        public static final int logo_vertex_shader = 2131689516;
        public static final int minimal_vertex_shader = 2131689520;
        public static final int pano_3d_image_fragment_shader = 2131689522;
        public static final int planar_image_fragment_shader = 2131689523;
        public static final int rm_purple_fragment_shader = 2131689525;
        public static final int sepia_fragment_shader = 2131689526;
        public static final int simple_fragment_shader = 2131689527;
        public static final int simple_logo_shader = 2131689528;
        public static final int simple_planar_logo_shader = 2131689529;
        public static final int simple_spherical_logo_shader = 2131689530;
        public static final int simple_vertex_shader = 2131689531;
        public static final int simple_vertex_shader_with_dualuv_and_alpha = 2131689532;
        public static final int spherical_image_fragment_shader = 2131689533;
        public static final int stitch_3d_image_fragment_shader = 2131689534;
        public static final int stitch_parallax_plane_image_fragment_shader = 2131689535;
        public static final int stitch_plane_image_fragment_shader = 2131689536;
        public static final int stitch_plane_image_fragment_shader2 = 2131689537;
        public static final int stitch_plane_image_fragment_shader_with_dualuv_and_alpha = 2131689538;
        public static final int stitch_plane_image_fragment_shader_with_uv_blend = 2131689539;
        public static final int stitch_plane_image_vertex_shader_with_uv_blend = 2131689540;
        public static final int stitch_plane_video_fragment_shader = 2131689541;
        public static final int stitch_single_plane_image_fragment_shader = 2131689542;
        public static final int stitch_sphere_image_fragment_shader = 2131689543;
        public static final int vignette_fragment_shader = 2131689546;
        public static final int vr180_3d_dual_len_fragment_shader = 2131689547;
        public static final int vr180_3d_single_len_fragment_shader = 2131689548;
        public static final int vr180_dual_single_uv_alpha_blend_fragment_shader = 2131689549;
        public static final int vr180_dual_uv_alpha_blend_fragment_shader = 2131689550;
        public static final int vr180_dual_uv_alpha_planar_fragment_shader = 2131689551;
        public static final int vr180_dual_uv_alpha_planar_stitch_fragment_shader = 2131689552;
        public static final int vr180_single_uv_alpha_blend_fragment_shader = 2131689553;
        public static final int vr1_fragment_shader = 2131689554;
        public static final int vr_vertex_shader = 2131689555;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 2131755134;
    }
    public static final class styleable {
        private styleable() {}

        public static final int PanoramaView_frameRate = 0;
        public static final int PanoramaView_renderMode = 1;
        public static final int PanoramaView_usedTextureView = 2;
        public static final int[] PanoramaView = {R.attr.frameRate, R.attr.renderMode, R.attr.usedTextureView};
        public static final int RajawaliSurfaceView_antiAliasingType = 0;
        public static final int RajawaliSurfaceView_bitsAlpha = 1;
        public static final int RajawaliSurfaceView_bitsBlue = 2;
        public static final int RajawaliSurfaceView_bitsDepth = 3;
        public static final int RajawaliSurfaceView_bitsGreen = 4;
        public static final int RajawaliSurfaceView_bitsRed = 5;
        public static final int RajawaliSurfaceView_frameRate = 6;
        public static final int RajawaliSurfaceView_isTransparent = 7;
        public static final int RajawaliSurfaceView_multiSampleCount = 8;
        public static final int RajawaliSurfaceView_renderMode = 9;
        public static final int[] RajawaliSurfaceView = {R.attr.antiAliasingType, R.attr.bitsAlpha, R.attr.bitsBlue, R.attr.bitsDepth, R.attr.bitsGreen, R.attr.bitsRed, R.attr.frameRate, R.attr.isTransparent, R.attr.multiSampleCount, R.attr.renderMode};
        public static final int RajawaliTextureView_antiAliasingType = 0;
        public static final int RajawaliTextureView_bitsAlpha = 1;
        public static final int RajawaliTextureView_bitsBlue = 2;
        public static final int RajawaliTextureView_bitsDepth = 3;
        public static final int RajawaliTextureView_bitsGreen = 4;
        public static final int RajawaliTextureView_bitsRed = 5;
        public static final int RajawaliTextureView_frameRate = 6;
        public static final int RajawaliTextureView_multiSampleCount = 7;
        public static final int RajawaliTextureView_renderMode = 8;
        public static final int[] RajawaliTextureView = {R.attr.antiAliasingType, R.attr.bitsAlpha, R.attr.bitsBlue, R.attr.bitsDepth, R.attr.bitsGreen, R.attr.bitsRed, R.attr.frameRate, R.attr.multiSampleCount, R.attr.renderMode};
    }
}
