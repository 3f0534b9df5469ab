/*
 * Second gallery screen, used from the eraser editor: it picks the image for slot 1 of
 * PhotoStudio.allPaths, or a background through the three custom cells that NewMainActivity puts
 * at the top of the grid. Each route sets EraserController.CURRENT_BGD_SELECTED to the kind of
 * background chosen. It then either opens EditorEraseActivity or, when
 * EraserController.CLICKED_ON_EDIT is set, only returns RESULT_OK to the editor that is already
 * open. Dialog results come back under request 123 and camera photos under request 1313.
 */
package com.LorsaLia.galleries;

import android.content.Intent;
import android.os.Bundle;

import com.LorsaLia.EditorEraseActivity;
import com.LorsaLia.MainDialogActivity;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.eraser.EraserController;

public class NewGalleryEraserActivity extends NewMainActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be false before super.onCreate, so that listImages inserts the custom cells and
        // grid taps go to onCustomComponentClicked while PhotoStudio.CHOSEN_ONE_CLICKED is set.
        PhotoStudio.FIRST_ERASER = false;
        super.onCreate(savedInstanceState);
        // Without the storage permission the base class has finished the screen and set nothing up.
        if (isFinishing()) return;
        if (PhotoStudio.scratchEditor) {
            jobDone();
        }
        gridGallery.setPadding(0, 0, 0, 0);


    }

    @Override
    protected void jobDone() {
        PhotoStudio.getInstance().mNewGalleryEraserActivity = this;
        intent = new Intent(this, EditorEraseActivity.class);
        String newPath = getSelectedImage();

        // Writes the second image into index 1 and keeps index 0 as BgdEraserGallery set it. A new
        // two-slot array is made when there is none yet, or a camera photo left a one-slot one.
        if (!PhotoStudio.scratchEditor && newPath != null) {
            if (PhotoStudio.allPaths == null || PhotoStudio.allPaths.length < 2)
                PhotoStudio.allPaths = new String[2];
            PhotoStudio.allPaths[1] = newPath;
        }
        // 3 marks a picked image as the background; under scratchEditor the value becomes 2, the
        // same value the first custom cell sets.
        EraserController.CURRENT_BGD_SELECTED = 3;
        if (PhotoStudio.scratchEditor) {
            EraserController.CURRENT_BGD_SELECTED = 2;
        }

        intent.putExtra("all_path", PhotoStudio.allPaths);

        setResult(RESULT_OK, intent);
        // When the editor opened this screen for editing it is still underneath, so only the
        // result is set and finishing returns to it.
        if (!EraserController.CLICKED_ON_EDIT) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCustomComponentClicked() {
        // Resets the stored grid choice before acting on the custom cell.
        edit = sp_image.edit();
        edit.putInt("Check", -1);
        edit.apply();

        // Any CHOSEN_ONE other than 0, 1 or 2 changes nothing beyond that reset and leaves the
        // screen open.
        switch (PhotoStudio.CHOSEN_ONE) {
            case 0: {
                EraserController.CURRENT_BGD_SELECTED = 2;

                // The first cell reuses the background the eraser already holds, so no dialog is
                // needed and the flow ends here.
                PhotoStudio.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
                if (!EraserController.CLICKED_ON_EDIT)
                    startActivity(new Intent(this, EditorEraseActivity.class));
                else
                    setResult(RESULT_OK);
                finish();
                break;
            }
            case 1: {
                EraserController.CURRENT_BGD_SELECTED = 0;
                openDialog(PhotoStudio.BACKGROUND);
                break;
            }
            case 2: {
                EraserController.CURRENT_BGD_SELECTED = 1;
                openDialog(-6);
                break;
            }
        }
    }

    /**
     * Request 123 is answered in onActivityResult, which then opens the editor or returns to it.
     */
    private void openDialog(int type) {
        Intent dialog = new Intent(this, MainDialogActivity.class);
        dialog.putExtra("type", type);
        dialog.putExtra("buttom", false);
        startActivityForResult(dialog, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (!EraserController.CLICKED_ON_EDIT)
                startActivity(new Intent(this, EditorEraseActivity.class));
            else
                setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 1313 && resultCode == RESULT_OK) {

            intent = new Intent(this, EditorEraseActivity.class);

            String selectedImage = sp_image.getString("pathCam", "");

            PhotoStudio.allPaths = new String[1];
            PhotoStudio.allPaths[0] = selectedImage;

            // A camera photo counts as a picked image, the same as a grid pick in jobDone, but it
            // replaces allPaths with a one-slot array.
            EraserController.CURRENT_BGD_SELECTED = 3;

            intent.putExtra("all_path", PhotoStudio.allPaths);
            setResult(RESULT_OK, intent);

            if (!EraserController.CLICKED_ON_EDIT)
                startActivity(intent);
            finish();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        deselectAll();
    }

}
