package br.gov.to.siop.controller;

import android.app.Activity;
import android.content.Intent;

import br.gov.to.siop.argus.RegistrationIntentService;

/**
 * Starts the push registration: RegistrationIntentService obtains the token and hands it to the
 * web service.
 */
public class ResgistraGCMController {

    public ResgistraGCMController(Activity activity) {
        activity.startService(new Intent(activity, RegistrationIntentService.class));
    }
}
