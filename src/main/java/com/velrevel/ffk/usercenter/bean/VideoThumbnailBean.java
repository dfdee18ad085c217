package com.velrevel.ffk.usercenter.bean;

import java.io.Serializable;

/**
 * A local video of the phone; only held in BaseApplication's lists.
 */
public class VideoThumbnailBean implements Serializable {
}
