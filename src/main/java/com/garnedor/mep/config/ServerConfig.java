/*
 * Lists server environments with one-letter tags; testServer compares the constant in ServerEnvs
 * with TEST, so it is false while that constant is REL.
 */
package com.garnedor.mep.config;

/**
 * 配置当前 Server 环境 ServerEnv：App的对接服务器环境。
 */
public final class ServerConfig {

    public enum ServerEnv {
        TEST("t"),
        PRE_REL("p"),
        REL("r")
        ;
        String tag;
        ServerEnv(String tag) {this.tag = tag;}
    }

    public static boolean testServer() {
        return ServerEnvs.SERVER == ServerConfig.ServerEnv.TEST;
    }
}
