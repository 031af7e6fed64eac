// Stand-in for the VK SDK's access scopes.
package com.vk.sdk;

public class VKScope {
	public static final String WALL = "wall";
	public static final String PHOTOS = "photos";
}
