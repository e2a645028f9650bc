/*
 * Marks a module method's binding with a ViewModel class; Dagger uses that class as the key in the
 * map ViewModelFactory receives, and Target METHOD allows it only on methods.
 */
package co.valmera.app.di;

import androidx.lifecycle.ViewModel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import dagger.MapKey;

@MapKey
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewModelKey {
    Class<? extends ViewModel> value();
}
