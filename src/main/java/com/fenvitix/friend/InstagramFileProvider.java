/*
 * Declares an empty FileProvider subclass; all behaviour comes from FileProvider.
 */
package com.fenvitix.friend;

import androidx.core.content.FileProvider;

public class InstagramFileProvider extends FileProvider { }
