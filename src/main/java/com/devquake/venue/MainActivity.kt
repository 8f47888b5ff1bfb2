package com.devquake.venue

import unnamed.BaseActivity

/** The launcher activity and the handler of pairing links. */
class MainActivity : BaseActivity()
