// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served). The app never
// signs in to Firebase, it only signs out on log out, so there is no session to hold here.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        System.out.println("FirebaseAuth: signed out");
    }
}
