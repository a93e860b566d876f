package org.cytevio.ui;

/**
 * Constants of the data source window's classes, which implement it.
 */
public interface UIConstants {
}
