package com.ixvetor.plugin.ui.horizontalpager;

import java.io.Serializable;

/**
 * One page of a banner pager; apps extend it with what their pages show.
 */
public class BannerInfo implements Serializable {
}
