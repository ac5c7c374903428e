package com.privoria.sdk.backuprestore.permission;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity the SDK asks permissions through: hands the user's answers to {@link PermissionManager}.
 */
public class PermissionRequestActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The super call keeps other requests, such as those made by fragments, delivered; only
        // this SDK's request code reaches the manager.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionManager.REQUEST_CODE) {
            PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        }
    }
}
