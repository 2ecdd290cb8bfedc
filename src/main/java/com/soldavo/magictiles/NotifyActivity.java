package com.soldavo.magictiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotifyActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Stores the tapped notification's id for the game to read later; -1 means the intent had
        // no "id" extra.
        UnityPlayerActivity2.isTapNotify = getIntent().getIntExtra("id",-1);
        Log.w("Unity", "Unity Access Notify With ID TAP: " + UnityPlayerActivity2.isTapNotify);

        Intent inMainActivity = new Intent(this, UnityPlayerActivity2.class);
        // This relay finishes at once, so only the main activity stays on screen. The game keeps
        // its history, so leaving it does not finish the session.
        startActivity(inMainActivity);
        finish();
    }
}
