/*
 * Lombok's @Data generates the accessors; boxed Integer counts read null, not zero, until set.
 */
package com.bramevan.mall.portal.domain;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class OmsOrderCount {
    @ApiModelProperty("待发货订单数")
    private Integer unSendCount;
    @ApiModelProperty("待收货订单数")
    private Integer unReceiveCount;
    @ApiModelProperty("退货订单数")
    private Integer refundCount;
}
