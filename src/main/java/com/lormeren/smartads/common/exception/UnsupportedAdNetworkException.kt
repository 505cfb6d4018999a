package com.lormeren.smartads.common.exception

import com.lormeren.smartads.entity.AdTypeModel

/**
 * The message names the network and the ad type it cannot serve.
 */
class UnsupportedAdNetworkException(networkName: String, adType: AdTypeModel) :
    Exception("Network ($networkName) does not support ad type (${adType.logValue}).")
