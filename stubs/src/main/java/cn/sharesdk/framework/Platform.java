package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's Platform (one share target such as WeChat or QQ). No platform is
 * available here, so none is ever created.
 */
public abstract class Platform {
}
