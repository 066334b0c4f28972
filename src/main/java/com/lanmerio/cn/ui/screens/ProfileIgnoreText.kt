package com.lanmerio.cn.ui.screens

// Used by read-only fields: typed text is discarded.
internal val ProfileIgnoreText: (String) -> Unit = {
}
