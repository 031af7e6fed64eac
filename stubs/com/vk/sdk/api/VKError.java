// Stand-in for the VK SDK's error.
package com.vk.sdk.api;

public class VKError {
}
