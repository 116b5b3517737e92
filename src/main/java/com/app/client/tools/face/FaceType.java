/*
 * NONE means no face; server faces come as static or GIF.
 */
package com.app.client.tools.face;

/**
 * 表情类型: 本地默认表情与服务端表情
 */
public enum FaceType {
    NONE,
    DefaultFace,
    ServerFace,
    ServerGifFace
}
