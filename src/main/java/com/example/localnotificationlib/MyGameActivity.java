package com.example.localnotificationlib;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity, which the notification opens.
 */
public class MyGameActivity extends UnityPlayerActivity
{
}
