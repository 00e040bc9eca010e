package com.garnedor.mep.Bean;

/**
   *描述: 发单详情
 */

public class RmOrderDetailsBean {
}
