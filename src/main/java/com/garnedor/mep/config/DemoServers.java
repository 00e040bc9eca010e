/*
 * Chooses the API base address by server environment, using the test one only when ServerConfig
 * reports TEST, and derives the chat room base by appending a path to it.
 */
package com.garnedor.mep.config;

/**
 * 聊天室 Server/API 地址。
 */
public class DemoServers {

    /**
     * 正式App Server
     */
    private static final String API_SERVER = "https://app.netease.im/api/";

    /**
     * 获得API Server地址
     */
    public static final String apiServer() {
        if (ServerConfig.testServer()) {
            return API_SERVER_TEST;
        }
        return API_SERVER;
    }

    /**
     * 获得聊天室API Server地址
     */
    public static final String chatRoomAPIServer() {
        // Both base addresses end in a slash, so the suffix needs none in front and the result
        // ends in a slash too.
        return apiServer() + "chatroom/";
    }


    /**
     * 开发测试App Server
     */
    private static final String API_SERVER_TEST = "http://223.252.220.238:8080/api/";


}
