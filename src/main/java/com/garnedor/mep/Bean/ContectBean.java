package com.garnedor.mep.Bean;

/**
   *描述: 联系客服Bean
 */

public class ContectBean {
}
