// Stand-in for ShareSDK's ReflectablePlatformActionListener: a PlatformActionListener.
package cn.sharesdk.framework;

public interface ReflectablePlatformActionListener extends PlatformActionListener {
}
