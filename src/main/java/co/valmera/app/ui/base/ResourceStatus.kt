/*
 * The three states that Resource's factories assign to its status.
 */
package co.valmera.app.ui.base

enum class ResourceStatus { LOADING, SUCCESS, ERROR }
