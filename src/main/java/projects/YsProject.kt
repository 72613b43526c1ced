/*
 * Gives AppConstantYs the name YsProject within this package.
 */
package projects

typealias YsProject = com.example.changehost.data.AppConstantYs
