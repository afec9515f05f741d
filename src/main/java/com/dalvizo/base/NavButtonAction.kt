package com.dalvizo.base

import android.view.View

/** A nav bar button's action: called with the button's item map and the clicked view. */
typealias NavButtonAction = (Map<String, Any>, View) -> Unit
