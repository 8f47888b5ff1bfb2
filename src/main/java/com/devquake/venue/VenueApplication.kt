package com.devquake.venue

import android.app.Application

/** The app. */
class VenueApplication : Application()
