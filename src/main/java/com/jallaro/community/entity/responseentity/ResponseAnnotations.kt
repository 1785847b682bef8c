package com.jallaro.community.entity.responseentity

/** Marks [BaseResponse.code]: 0/15/17 pass, 401 logs out, others are errors (see ResponseTransformer). */
annotation class Code

/** Marks [BaseResponse.status]: 200 passes, 401 logs out. */
annotation class Status
