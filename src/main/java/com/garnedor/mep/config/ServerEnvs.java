package com.garnedor.mep.config;

/**
 * 切换服务器环境,置单独文件里
 */
final class ServerEnvs {
    //T-TEST, P-PRE-REL,R-REL
    static final ServerConfig.ServerEnv SERVER = ServerConfig.ServerEnv.REL;
}
