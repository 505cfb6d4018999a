package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * The offline behaviour of the old cached configuration format; its permissions are not read (the old format is
 * converted with every permission group ON).
 */
class OfflineBehavior
