package com.velrevel.ffk.usercenter.bean;

import java.io.Serializable;

/**
 * A local video of the phone, held in BaseApplication's lists and as DLNAStatusManager's video bean.
 */
public class VideoThumbnailBean implements Serializable {
}
