/*
 * Gson model holding one provider type's IAB permission and its per-network permissions, read from
 * "networks".
 */
package com.lormeren.appengine.privacymanager.jsonmodel

import com.google.gson.annotations.SerializedName

data class ProviderTypePermission (
    @SerializedName("type")
    val providerType: ProviderType,
    val iab: IabPermission,
    @SerializedName("networks")
    val providers: List<ProviderPermission>
)
