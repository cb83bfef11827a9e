package com.melsatra.insta360.arutils.source;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base of the sources. The frame size, offset and comment of a file are read once, when first
 * asked for: the offset and size from the file's extra data, the size of an image from its header
 * and the comment from a JPEG's comment segment.
 */
public abstract class Source implements ISource {

    protected final Object mData;
    protected final SOURCE_TYPE mType;
    protected int mWidth;
    protected int mHeight;
    protected String mOffset;
    protected String mComment;
    private FishEyeMode mFishEyeMode;
    private boolean mParsed;
    private boolean mQuickResponse;

    protected Source(Object data, SOURCE_TYPE type) {
        mData = data;
        mType = type;
    }

    @Override
    public SOURCE_TYPE getType() {
        return mType;
    }

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public int getWidth() {
        parse();
        return mWidth;
    }

    @Override
    public int getHeight() {
        parse();
        return mHeight;
    }

    @Override
    public String getOffset() {
        parse();
        return mOffset;
    }

    @Override
    public boolean hasOffset() {
        return !TextUtils.isEmpty(getOffset());
    }

    @Override
    public void updateOffset(String offset) {
        parse();
        mOffset = offset;
        mFishEyeMode = null;
    }

    @Override
    public FishEyeMode getTextureVO() {
        if (mFishEyeMode == null) {
            mFishEyeMode = FishEyeMode.parseOffset(getOffset());
        }
        return mFishEyeMode;
    }

    /**
     * Two panoramas stacked (1:1) or side by side (4:1) are stereo; a source with an offset or a
     * 2:1 frame is one panorama; anything else is a flat picture.
     */
    @Override
    public MODEL_TYPE getModelType() {
        if (hasOffset()) {
            return MODEL_TYPE.SPHERICAL_MONO;
        }
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return MODEL_TYPE.NORMAL;
        }
        if (w == 2 * h) {
            return MODEL_TYPE.SPHERICAL_MONO;
        } else if (w == h) {
            return MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
        } else if (w == 4 * h) {
            return MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
        }
        return MODEL_TYPE.NORMAL;
    }

    @Override
    public String getComment() {
        parse();
        return mComment == null ? "" : mComment;
    }

    /**
     * Whether the load counts as finished as soon as the player accepts the data, without waiting
     * for the first frame: so for a live stream, until it has answered once.
     */
    public boolean needQuickResponse() {
        return mType == SOURCE_TYPE.LIVE_STREAM && !mQuickResponse;
    }

    /**
     * Marks that the quick answer was given (true), or that the source has since shown its first
     * frame (false).
     */
    public void setQuickResponse(boolean quickResponse) {
        mQuickResponse = quickResponse;
    }

    protected String getPath() {
        String url = String.valueOf(mData);
        if (url.toLowerCase().startsWith("file://")) {
            return url.substring("file://".length());
        }
        return url;
    }

    protected boolean isLocalFile() {
        return new File(getPath()).isFile();
    }

    private synchronized void parse() {
        if (mParsed) {
            return;
        }
        mParsed = true;
        if (mOffset == null && isLocalFile()) {
            ARObject arObject = ARObject.create(getPath());
            if (arObject != null) {
                if (!TextUtils.isEmpty(arObject.getOffset())) {
                    mOffset = arObject.getOffset();
                }
                int[] dimension = arObject.getDimension();
                if (mWidth <= 0 && dimension != null && dimension.length == 2) {
                    mWidth = dimension[0];
                    mHeight = dimension[1];
                }
            }
        }
        onParse();
    }

    /**
     * Reads what this kind of source can tell of its file.
     */
    protected void onParse() {
    }

    protected void readImageHeader() {
        if (!isLocalFile()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getPath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            mWidth = options.outWidth;
            mHeight = options.outHeight;
        }
        mComment = readJpegComment(new File(getPath()));
    }

    /**
     * The text of the first comment segment (marker FFFE) before the image data of a JPEG file,
     * or null.
     */
    static String readJpegComment(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readUnsignedShort() != 0xFFD8) {
                return null;
            }
            while (true) {
                int marker = in.readUnsignedShort();
                if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) {
                    return null;
                }
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    return null;
                }
                byte[] segment = new byte[length];
                in.readFully(segment);
                if (marker == 0xFFFE) {
                    return new String(segment, StandardCharsets.UTF_8).trim();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mType + ", " + mData + "}";
    }
}
