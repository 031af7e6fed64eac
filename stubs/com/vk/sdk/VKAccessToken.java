// Stand-in for the VK SDK's access token: no VK server is reached, so a token carries nothing.
package com.vk.sdk;

public class VKAccessToken {
}
