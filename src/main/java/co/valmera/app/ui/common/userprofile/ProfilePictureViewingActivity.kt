/*
 * Shows a user's profile picture: onCreate inflates the layout and, only when the launching intent
 * carries a non-empty image URL under USER_PROFILE_IMAGE, passes that URL and the optional user
 * name to ImageLoader to fill civUserImage.
 */
package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.utils.ImageLoader
import co.valmera.gca.R
import kotlinx.android.synthetic.main.activity_profile_picture_viewing.*

class ProfilePictureViewingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_picture_viewing)

        if (intent.hasExtra(USER_PROFILE_IMAGE) && !TextUtils.isEmpty(intent.getStringExtra(USER_PROFILE_IMAGE))) {
            val profileImageUrl = intent.getStringExtra(USER_PROFILE_IMAGE)
            val userName = intent.getStringExtra(USER_NAME)
            ImageLoader.loadImage(civUserImage, profileImageUrl, userName)
        }
    }

    // Intent extra keys that callers use to pass the image URL and the user name.
    companion object {
        const val USER_PROFILE_IMAGE = "USER_PROFILE_IMAGE"
        const val USER_NAME = "USER_NAME"
    }
}
