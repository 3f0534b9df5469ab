/*
 * First gallery screen of the background-eraser flow: the user picks an image or takes a photo,
 * and the path goes to BackgroundEraseActivity through the shared PhotoStudio.allPaths array and
 * the "all_path" extra. NewMainActivity supplies the grid, the camera button and the preferences,
 * and calls jobDone when a grid cell is tapped; this class only decides what happens with the
 * pick. Under PhotoStudio.scratchEditor the pick is skipped and jobDone runs straight from
 * onCreate.
 */
package com.LorsaLia.galleries;

import android.content.Intent;
import android.os.Bundle;

import com.LorsaLia.BackgroundEraseActivity;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.eraser.EraserController;

public class BgdEraserGallery extends NewMainActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because listImages reads it there: true keeps the three custom
        // cells out of the grid, and the grid click handler then always calls jobDone.
        PhotoStudio.FIRST_ERASER=true;
        super.onCreate(savedInstanceState);
        // Without the storage permission the base class has finished the screen and set nothing up.
        if (isFinishing()) return;
        gridGallery.setPadding(0,0,0,0);
        if(PhotoStudio.scratchEditor){
           jobDone();
        }
    }




    @Override
    protected void jobDone() {
        PhotoStudio.getInstance().mBgdEraserGallery = this;
        intent = new Intent(this, BackgroundEraseActivity.class);
         String newPath = getSelectedImage();

        // Two slots: index 0 holds this pick, and index 1 stays null until
        // NewGalleryEraserActivity fills it with the second image.
        PhotoStudio.allPaths = new String[2];
            PhotoStudio.allPaths[0] = newPath;

        intent.putExtra("all_path", PhotoStudio.allPaths);

        setResult(RESULT_OK, intent);
        // True unless the launching intent passed startNewActivity=false; in that case only the
        // result is set and this screen stays open.
        if (isStartNewActivity()) {
            startActivity(intent);
            finish();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK under request 123 opens the eraser, or only returns the result when the
        // editor started this screen for editing.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (!EraserController.CLICKED_ON_EDIT)
                startActivity(new Intent(this, BackgroundEraseActivity.class));
            else
                setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 1313 && resultCode == RESULT_OK) {

            intent = new Intent(this, BackgroundEraseActivity.class);

            // The base class handles this request first and stores the camera photo's path under
            // pathCam, so the path is read back here.
            String selectedImage = sp_image.getString("pathCam", "");

            PhotoStudio.allPaths = new String[1];
            PhotoStudio.allPaths[0] = selectedImage;

            // From the editor's Cut-out the editor keeps its background, and the eraser opens here
            // in the edit flow too, as a grid pick does.
            if (!EraserController.CLICKED_ON_EDIT)
                EraserController.CURRENT_BGD_SELECTED = 3;

            intent.putExtra("all_path", PhotoStudio.allPaths);
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();

        }
    }

}
