package com.zenrera.soda.views.modules;

/**
 * FORM module: a form whose fields, validation, photo and GPS handling, queueing when offline and
 * sending (send-data with the module's type) are those of InputFormModuleFragment, which builds
 * the form from the module's fields.
 */
public class FormModuleFragment extends InputFormModuleFragment {
}
