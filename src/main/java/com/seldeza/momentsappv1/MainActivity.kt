// Stand-in for the app's own activity, which hosts the Flutter screen in the real app (Flutter is
// not part of this project). Both widgets open it.
package com.seldeza.momentsappv1

import android.app.Activity

class MainActivity : Activity()
