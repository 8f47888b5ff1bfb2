// Stands in for ML Kit's code-scanner screen: a plain activity (the camera screen is not part of this project).
package com.google.mlkit.vision.codescanner.internal

import android.app.Activity

class GmsBarcodeScanningDelegateActivity : Activity()
